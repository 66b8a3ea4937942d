/*
 * Shows chat participants with their unread counts and highlights one selected row. Each tap
 * selects the row, sets that sender's count in MainClass.map to 0 and makes the sender MainClass's
 * current chat user. It then reloads that conversation and tells observers to update the header
 * and messages. The caller's two lists are held as given, so changes to them appear at the next
 * notifyDataSetChanged.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;

import java.util.ArrayList;

/**
 * Binds two parallel lists by index: rowItem holds user names and rowItemCount their message counts.
 * rowItemCount must be at least as long as rowItem, or getView throws.
 */
public class UserListAdapter extends BaseAdapter {
    public static String Tag = UserListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Row index of the highlighted user. It starts at 0, so the first row is highlighted before
     * any tap.
     */
    private int selectedrownumber = 0;

    ArrayList<String> rowItem;
    ArrayList<String> rowItemCount;
    MainClass main;

    /**
     * Shared across getView calls and overwritten on each one; the click handler takes its holder
     * from the clicked view's tag instead.
     */
    ViewHolder holder = null;


    public ArrayList<String> getRowItemCount() {
        return rowItemCount;
    }

    public void setRowItemCount(ArrayList<String> rowItemCount) {
        this.rowItemCount = rowItemCount;
    }


    public UserListAdapter(Context context, ArrayList<String> rowItemtxt,
                           ArrayList<String> rowItemno) {
        this.context = context;
        this.rowItem = rowItemtxt;
        this.rowItemCount = rowItemno;
        main = MainClass.getMainObj();
    }

    public int getCount() {
        return rowItem.size();
    }

    public Object getItem(int position) {
        return rowItem.get(position);
    }

    public long getItemId(int position) {
        // Returns the first index of an equal name, so with rows ["Ann","Bob","Ann"] position 2
        // gets ID 0.
        return rowItem.indexOf(getItem(position));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.c_participantlist, null);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.locationtext);
            holder.txtMessNo = (TextView) convertView
                    .findViewById(R.id.countTextNo);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reattached on every bind and captures no per-row state; it relies on the tag's pos,
        // which is set just below.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(Tag, "chkDisplayWaitingStatus " + main.chkDisplayWaitingStatus);
                ViewHolder data = (ViewHolder) v.getTag();
                setSelectedPosition(data.pos);

                if (main.chkDisplayWaitingStatus) {
                    main.notifyObserver("WAITINGIMAGEDISPLAY");
                }
                // The sender comes from the row's displayed text, not from rowItem.
                String sender = data.txtTitle.getText().toString();

                main.map.put(sender, 0);

                Log.v(Tag, "sender " + sender);

                // The sender's full address is the name, then "@", then
                // main.appVariable.mstrLocationIp.
                String senderName_ip = sender + "@" + main.appVariable.mstrLocationIp;
                String userName = main.login.connection.getUser();

                main.chatSelectedUser = sender;

                main.notifyObserver("UpdateHeaderName");
                // The message list is emptied before the new conversation is requested.
                main.senderMessage.clear();
                main.getChatUpdateMessage(context, senderName_ip, userName);

                // Passes the sender's index in main.listOfChatUser, which is -1 when the sender is
                // not in that list.
                main.fetchDBChatCount(sender,
                        main.listOfChatUser.indexOf(sender),
                        main.listOfChatCount, false);
                main.notifyObserver("UpdateMessage");

            }
        });

        /************ Set Model values in Holder elements ***********/
        holder.pos = position;
        holder.txtTitle.setText(rowItem.get(position));
        holder.txtTitle.setFocusable(true);
        Log.v(Tag, "Chatcount " + rowItemCount.get(position));
        holder.txtMessNo.setText(rowItemCount.get(position));
        holder.txtMessNo.setFocusable(true);

        // Both branches set the text style, counter visibility and background, because a recycled
        // row may arrive in the other state. The selected row's counter is INVISIBLE rather than
        // GONE, so it keeps its space.
        if (selectedrownumber == position) {
            ((TextView) convertView.findViewById(R.id.locationtext)).setTextAppearance(context, R.style.style_primary_text_color_two_small);
            ((TextView) convertView.findViewById(R.id.countTextNo)).setTextAppearance(context, R.style.style_primary_text_color_one_verysmall);
            ((TextView) convertView.findViewById(R.id.countTextNo)).setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.selected_chat_user_row_highlight));
            convertView.setSelected(true);
        } else {
            ((TextView) convertView.findViewById(R.id.locationtext)).setTextAppearance(context, R.style.style_primary_text_color_one_small);
            ((TextView) convertView.findViewById(R.id.countTextNo)).setTextAppearance(context, R.style.style_primary_text_color_one_verysmall);
            ((TextView) convertView.findViewById(R.id.countTextNo)).setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setSelected(false);
        }

        return convertView;
    }

    /**
     * Only stores the index and does not redraw the list itself.
     */
    public void setSelectedPosition(int pos) {
        selectedrownumber = pos;
    }

    public class ViewHolder {
        TextView txtTitle;
        TextView txtMessNo;
        Integer pos;
    }
}
