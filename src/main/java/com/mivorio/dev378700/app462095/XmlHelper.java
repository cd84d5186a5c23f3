/*
 * XmlPullParser helpers: one reads an element's text and leaves the parser on that element's end
 * tag; the other finds an attribute on the current tag by case-insensitive name and returns an
 * empty string when the name is null or empty or nothing matches.
 */
package com.mivorio.dev378700.app462095;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlHelper
{

    public static String readText(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException
    {
        String result = xmlPullParser.nextText();
        // nextText normally stops on END_TAG; this check moves on with nextTag only in the case
        // where it did not.
        if (xmlPullParser.getEventType() != XmlPullParser.END_TAG)
            xmlPullParser.nextTag();
        return result;
    }

    public static String readAttribute(XmlPullParser xmlPullParser, String attributeName)
    {
        String attributeValue = "";
        if (attributeName != null && !"".equals(attributeName))
        {
            int count = xmlPullParser.getAttributeCount();
            for (int i = 0; i < count; i++)
            {
                String xmlAttributeName = xmlPullParser.getAttributeName(i);
                // equalsIgnoreCase makes lookups like "HREF" and "href" match, and the first match
                // wins.
                if (attributeName.equalsIgnoreCase(xmlAttributeName))
                {
                    attributeValue = xmlPullParser.getAttributeValue(i);
                    break;
                }
            }
        }
        return attributeValue;
    }
}
