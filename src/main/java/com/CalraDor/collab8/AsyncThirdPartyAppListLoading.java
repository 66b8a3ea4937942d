/*
 * Parses an XML string of App elements into PojoFeature entries and stores them as
 * main.thirdPartyFeatureList. doInBackground builds the list from params[0], and onPostExecute
 * sends "THIRDPARTYLISTUPDATE" when the list is not empty. An empty string or a text that fails to
 * parse leaves the existing list in place. isBusy is true from onPreExecute until onPostExecute or
 * onCancelled.
 */
package com.CalraDor.collab8;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.CalraDor.collab8.Pojo.PojoFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AsyncThirdPartyAppListLoading extends
		AsyncTask<String, String, String> {

	public boolean isBusy = false;
	boolean wait = false;
	Timer timer;
	MainClass main;
	private static final String Tag = AsyncThirdPartyAppListLoading.class
			.getName();
	String name, image;

	/**
	 * Reads the shared MainClass object, which must already exist.
	 */
	public AsyncThirdPartyAppListLoading(Context activity) {
		main = MainClass.getMainObj();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isBusy = true;

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isBusy = false;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read; an empty string ends the run with no parse.
		isBusy = true;
		InputStream iStream = null;
		String strValue = params[0];

		if (strValue.equalsIgnoreCase("")) {

			isBusy = false;

		} else {
			try {
				// The XML text is read as UTF-8 bytes.
				iStream = new ByteArrayInputStream(strValue.getBytes("UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Keep DOCTYPE declarations and external entities out of the parse
			try {
				dbFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = null;
			try {
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			Document doc = null;

			try {
				doc = dBuilder.parse(iStream);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A text that does not parse leaves the list as it was, as an empty one does.
			if (doc == null) {
				return null;
			}
			// A fresh list replaces the old one, so earlier entries are dropped rather than
			// merged; a document with two App elements leaves exactly two entries.
			main.thirdPartyFeatureList = new ArrayList<PojoFeature>();
			NodeList nodeList = doc.getElementsByTagName("App");

			for (int i = 0; i < nodeList.getLength(); i++) {

				// Each App needs at least one Name and one Img element below it; the text of the
				// first of each is used.
				Element eElement = (Element) nodeList.item(i);

				String name = eElement.getElementsByTagName("Name").item(0)
						.getTextContent();
				String imageData = eElement.getElementsByTagName("Img").item(0)
						.getTextContent();
				main.thirdPartyFeatureList.add(new PojoFeature(name, imageData));

			}

		}

		return null;
	}

	public void pauseTask() {
		wait = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				resumeTask();
			}
		}, 2000);
	}

	public void resumeTask() {
		wait = false;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// onPostExecute calls size() on main.thirdPartyFeatureList, so a list must be set there
		// even when this run built none. A parsed document with no App elements sends no
		// notification.
		isBusy = false;
		Log.v("CThirdPartyAppShortcut",
				" onPostExecute inside AsyncThirdPartyApp Class ");

		if (main.thirdPartyFeatureList.size() > 0)
			main.notifyObserver("THIRDPARTYLISTUPDATE");
	}
}
