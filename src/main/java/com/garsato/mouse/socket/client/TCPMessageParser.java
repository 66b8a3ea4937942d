/*
 * Turns one XML command, in the CMD/T/K/X/Y layout that TCPMessages builds, into a
 * TCPMessages.TCPBean using an XmlPullParser. Each start tag clears the captured text and each
 * text event stores it with double quotes removed. Each end tag of T, K, X or Y copies that text
 * into the bean, so a field is set only when its element has non-empty text; other tags such as
 * CMD are passed over.
 */
package com.garsato.mouse.socket.client;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TCPMessageParser {
	/**
	 * Text of the element being read; it is reset at every start tag, so an empty element such as
	 * <X></X> reaches its end tag as "".
	 */
	private String text;
	
	/**
	 * Kept across calls on the same instance: it is null until a T start tag has been seen, and a
	 * later parse with no T element returns the bean from the earlier one.
	 */
	private TCPMessages.TCPBean tcpMessage;
	
    public TCPMessages.TCPBean parse(InputStream is) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            // A null encoding lets the parser detect the stream's encoding itself.
            parser.setInput(is, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                    	
                        if (tagname.equalsIgnoreCase("T")){
                        	// A new bean is started on the T tag rather than on CMD; the K, X and
                        	// Y values that follow are written into the bean made here.
                        	tcpMessage=new TCPMessages().new TCPBean();
                        }
                        break;
                        
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                         // Strips double quotes, so a quoted "1.5" becomes 1.5 before the numeric
                         // parsing below.
                         text=text.replaceAll("\"", "");
                         break;
                    case XmlPullParser.END_TAG:
                    	  if (tagname.equalsIgnoreCase("T")){
                        	  if(!"".equals(text)){
                        		  tcpMessage.setTask(MouseController.TaskEnum.fromString(text));
                        		  
                        	}  
                        }
                        else if (tagname.equalsIgnoreCase("K")){
                        	 if(!"".equals(text))
                        	 {
                        		 // K holds two integers separated by a comma: "3,7" gives KeyX 3
                        		 // and KeyY 7.
                        		 String[] keyset = text.split(",");
                        		 tcpMessage.setKeyX(Integer.parseInt(keyset[0]));
                        		 tcpMessage.setKeyY(Integer.parseInt(keyset[1]));
                        		
                        	 }
                        }
                        else if (tagname.equalsIgnoreCase("X")){
                        	 if(!"".equals(text))
                        		 try
                        		 {
                        			 // Decimal text such as 12.5 is read as a float; the catch
                        			 // below retries the same text as an integer.
                        			 tcpMessage.setX(Float.valueOf(text));
                        		 }
                        		 catch(NumberFormatException ex){
                        			 ex.printStackTrace();
                        			 tcpMessage.setX(Float.valueOf(Integer.valueOf(text)));
                        		 }
                        		 catch (Exception e) {
                        			 e.printStackTrace();
                     			 }
                        	
                        }
                        else if (tagname.equalsIgnoreCase("Y")){
                        	 if(!"".equals(text)){
                        		 try
                        		 {
                        			 tcpMessage.setY(Float.valueOf(text));
                        		 }
                        		 catch(NumberFormatException ex)
                        		 {
                        			 ex.printStackTrace();
                        			 tcpMessage.setY(Float.valueOf(Integer.valueOf(text)));
                        		 }
                        		 catch (Exception e) {
                        			 e.printStackTrace();
                     			 }
                        	}
                        }

                        break;
                }

                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parse and read errors are only printed, so whatever the bean had gathered before the
        // error is still returned.
        return tcpMessage;
    }
}
