/*
 * Reads an update description from an XML stream with a pull parser and returns it as an
 * UpdataInfo.
 */
package com.dalvano.main.launch;

import android.util.Xml;

import com.dalvano.model.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本文件：version、description、url
 */
public class UpdataInfoParser {
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        if (is == null) {
            throw new IllegalArgumentException("没有版本信息");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        // Walks every event to the end of the document. Only start tags named version, description
        // or url are read, so other tags are ignored, a repeated tag overwrites the earlier value
        // and a missing one leaves its field unset.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                if ("version".equals(parser.getName())) {
                    info.setVersion(parser.nextText());
                } else if ("description".equals(parser.getName())) {
                    info.setDescription(parser.nextText());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText());
                }
            }
        }
        is.close();
        return info;
    }
}
