// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Reads a DASH manifest (MPD): type, UTCTiming, periods and their adaptation sets.
package com.a.a.a.c.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class e implements com.a.a.a.k.j.a<d> {
    @Override
    public d a(String url, InputStream in) throws IOException {
        Element mpd;
        try {
            mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw new IOException("Unreadable manifest: " + url, ex);
        }
        if (!"MPD".equals(mpd.getTagName())) {
            throw new IOException("Not a DASH manifest: " + url);
        }
        NodeList timings = mpd.getElementsByTagName("UTCTiming");
        k utcTiming = null;
        if (timings.getLength() > 0) {
            Element timing = (Element) timings.item(0);
            utcTiming = new k(timing.getAttribute("schemeIdUri"), timing.getAttribute("value"));
        }
        List<f> periods = new ArrayList<>();
        NodeList periodNodes = mpd.getElementsByTagName("Period");
        for (int i = 0; i < periodNodes.getLength(); i++) {
            List<a> sets = new ArrayList<>();
            NodeList setNodes = ((Element) periodNodes.item(i)).getElementsByTagName("AdaptationSet");
            for (int j = 0; j < setNodes.getLength(); j++) {
                Element set = (Element) setNodes.item(j);
                // Only the AdaptationSet's own contentType and mimeType are read, so a set that
                // gives its mime type only on its Representation elements gets -1 here;
                // ExoPlayer's parser takes the type from the representations as well.
                String type = set.getAttribute("contentType") + set.getAttribute("mimeType");
                sets.add(new a(type.startsWith("video") ? 0 : type.startsWith("audio") ? 1
                        : type.startsWith("text") ? 2 : -1,
                        set.getElementsByTagName("ContentProtection").getLength() > 0));
            }
            periods.add(new f(sets));
        }
        if (periods.isEmpty()) {
            throw new IOException("No period in manifest: " + url);
        }
        return new d("dynamic".equals(mpd.getAttribute("type")), utcTiming, periods);
    }
}
