/*
 * Stand-in for the XML-to-JSON library's XmlToJson (not served by any registry).
 * Here: a small real conversion with XmlPullParser into org.json. Each element becomes a key of
 * its parent (the root element a key of the result); its attributes and child elements become
 * keys of its object; an element repeated under one parent becomes a JSONArray; the text of an
 * element that also has attributes or children goes under "content", and an element with only
 * text becomes that text. Values stay strings. XML that does not parse gives an empty object.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class XmlToJson {

    private static final String TAG = "XmlToJson";
    private static final String CONTENT = "content";

    public static class Builder {

        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(convert(xml));
        }
    }

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static final class Element {
        final String name;
        final JSONObject object = new JSONObject();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }
    }

    private static JSONObject convert(String xml) {
        JSONObject result = new JSONObject();
        Deque<Element> open = new ArrayDeque<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Element element = new Element(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        put(element.object, parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    open.push(element);
                } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.peek().text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    Element element = open.pop();
                    String text = element.text.toString().trim();
                    Object value;
                    if (element.object.length() == 0) {
                        value = text;
                    } else {
                        if (!text.isEmpty()) {
                            put(element.object, CONTENT, text);
                        }
                        value = element.object;
                    }
                    put(open.isEmpty() ? result : open.peek().object, element.name, value);
                }
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
            Log.w(TAG, "not converted: " + e);
            return new JSONObject();
        }
        return result;
    }

    // A second value under the same key turns the key into an array of all its values.
    private static void put(JSONObject target, String key, Object value) throws JSONException {
        Object existing = target.opt(key);
        if (existing == null) {
            target.put(key, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(existing);
            array.put(value);
            target.put(key, array);
        }
    }
}
