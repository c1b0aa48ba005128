package com.dalnovia.comicnews.model.parser;

import android.util.Log;

import com.dalnovia.comicnews.model.FeedItem;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parser reader for an RSS document. One instance holds per-item state in fields and keeps
 * appending to entries, so each call to ParseXML on the same instance adds to the earlier results;
 * use a fresh instance per feed.
 */
public class TVGuideParser {

    // We don't use namespaces
    private static final String ns = null;
    /**
     * Every item read from every channel is appended here; it is never cleared inside this class.
     */
    List entries = new ArrayList();
    /**
     * Scratch fields for the item being read. readItem resets them to null before each item, so a
     * tag missing from one item never inherits the previous item's value.
     */
    String title = null;
    String summary = null;
    String imageLink  = null;
    String link = null;
    String guid = null;
    String pubDate = null;

    /**
     * Process the rss feed,
     *
     * @param in

     * @return List of FeedItem
     * @throws XmlPullParserException
     * @throws IOException
     */
    public List<FeedItem> ParseXML(String in) throws XmlPullParserException, IOException {
        // The catch rethrows whatever it gets, so parse and IO errors reach the caller unchanged.
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(in));
            // Moves past the XML declaration and any leading whitespace to the root start tag,
            // which readFeed then requires to be rss.
            xpp.nextTag();
            readFeed(xpp);
            return entries;
        } catch (Throwable e) {
            throw e;
        }
    }



    /**
     * Process the xml feed node <rss>
     *
     * @param parser
     * @return None
     * @throws XmlPullParserException
     * @throws IOException
     */

    private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {


        // Fails with an XmlPullParserException when the root element is not rss.
        parser.require(XmlPullParser.START_TAG, ns, "rss");

        // Loops until the matching end tag of rss; any child other than channel is skipped whole,
        // including its nested tags.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the channel tag
            if (name.equals("channel")) {
                readChannel(parser);
            } else {
                skip(parser);
            }
        }



    }

    /**
     * Process the xml feed node <channel>
     *
     * @param parser
     * @return None
     * @throws XmlPullParserException
     * @throws IOException
     */

    private void readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "channel");


        while (parser.next() != XmlPullParser.END_TAG) {
            // getName returns null on text events; the event type check below runs before name is
            // used, so that null is never dereferenced.
            String name = parser.getName();
			// Starts by looking for the item tag
			if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

			if (name.equals("item")) {

				// Each item becomes one entry in document order, even when none of its fields are
				// found.
				entries.add(readItem(parser));
			} else {
				skip(parser);
			}
		}

	}

    /**
     * Process the xml feed node <item>
     * 1.Parse Item data
     * @param parser
     * @return FeedItem built from the item data
     * @throws IOException
     * @throws XmlPullParserException
     */
    private FeedItem readItem (XmlPullParser parser) throws XmlPullParserException, IOException {
        // Fields are reset here, not at the end of the item, so values from the previous item can
        // never leak into this one.
        parser.require(XmlPullParser.START_TAG, ns, "item");

        title = null;
        summary = null;
        imageLink = null;
        link = null;
        guid =null;
        pubDate = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                readTitle(parser);

            } else if (name.equals("description")) {
                readSummary(parser);

            } else if (name.equals("link")) {
                // The link stands in as guid only while no guid has been read; a guid read later
                // replaces it.
                readLink(parser);

            }else if (name.equals("guid")) {
                readGUID(parser);

            }else if(name.equals("pubDate")) {
                readPubDate(parser);

            }else if(name.equals("content")) {
                readMediaContent(parser);

            } else  {
                skip(parser);
            }
        }


        // Argument order matters and differs from field declaration order: title, summary, link,
        // pubDate, imageLink, guid.
        return new FeedItem( title,summary,link,pubDate,imageLink,guid);
    }

    /**
     * Process the attributes of <content>, taking the url of a jpeg image
     *
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */

    private void readMediaContent (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "content");
        // Only a content tag with type image/jpeg sets the image; if several qualify, the last one
        // wins.
        String tag = parser.getAttributeValue(null, "type");
        if ("image/jpeg".equals(tag)) {

            imageLink = parser.getAttributeValue(null, "url");
        }
        // move to the matching </content>
        skip(parser);
        parser.require(XmlPullParser.END_TAG, ns, "content");
    }


    /**
     * Process the text before </title>
     *
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */


    private void readTitle (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
    }
    /**
     * Process the text after <link> upto </link>
     *
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void readLink (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "link");
        link = readText(parser);
        //if guid not available set link to unique guid
        if (guid == null) guid = link;
        parser.require(XmlPullParser.END_TAG, ns, "link");
    }
    /**
     * Process the text after <pubDate> upto </pubDate>
     * convert Tue, 06 Aug 2019 02:18:00 +0000 to 2018-01-01 12:00:00"
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void readPubDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "pubDate");

        String pubDateStr = readText(parser);
        // Null when the date cannot be parsed; the item is still built with a null pubDate.
        pubDate = getDateTime(pubDateStr);
        parser.require(XmlPullParser.END_TAG, ns, "pubDate");
    }
    /**
     * convert Tue, 06 Aug 2019 02:18:00 +0000 to 2018-01-01 12:00:00"
     * @param DateString
     * @return formatted date, or null if it could not be parsed
     */
    private String getDateTime(String DateString)  {
        String formattedDate = null;
        try {
            // 1. Set up the java.text.SimpleDateFormat for the incoming date, whose day and month
            // names are English whatever the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            Date pdate = dateFormat.parse(DateString);
            // 2. Create a date formatter for the format you want.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Example: Tue, 06 Aug 2019 02:18:00 +0000 gives 2019-08-06 02:18:00.
            formattedDate = sdf.format(pdate);
        }  catch (ParseException e)
        {
            e.printStackTrace();
            Log.e("getDateTime", " Exception");
        }
        return formattedDate;

    }


    /**
     * Process the text after <description> upto </description>
     *
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */

    private void readSummary (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "description");
        summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "description");
    }

    /**
     * Process the text after <guid> upto </guid>
     * Note : Some feed dont provide GUID and hence in those feed link is used as guid
     * @param parser
     * @return None
     * @throws IOException
     * @throws XmlPullParserException
     */

    private void readGUID (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "guid");
        guid = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "guid");
    }

    /**
     * Read Text between Tags
     *
     * @param parser
     * @return text data
     * @throws IOException
     * @throws XmlPullParserException
     */
    // For the tags title and summary, extract their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element such as <title/> yields an empty string, not null.
        String result = "";


        // Only the first text event is taken. Mixed or tag-bearing content makes nextTag below
        // throw, which aborts the whole parse.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();

            // Leaves the parser on the end tag so the caller's require on it succeeds.
            parser.nextTag();
        }

        return result;
    }

    /**
     * Skip the current tag and all tags nested in it
     *
     * @param parser
     * @return None
     * @throws XmlPullParserException
     * @throws IOException
     */

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
