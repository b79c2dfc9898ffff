// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Reads a SmoothStreaming manifest: the SmoothStreamingMedia root and its protection header.
package com.a.a.a.h;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public final class d implements com.a.a.a.k.j.a<c> {
    @Override
    public c a(String url, InputStream in) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw new IOException("Unreadable manifest: " + url, ex);
        }
        if (!"SmoothStreamingMedia".equals(root.getTagName())) {
            throw new IOException("Not a SmoothStreaming manifest: " + url);
        }
        NodeList headers = root.getElementsByTagName("ProtectionHeader");
        if (headers.getLength() == 0) {
            return new c(null);
        }
        String systemId = ((Element) headers.item(0)).getAttribute("SystemID").replaceAll("[{}]", "");
        try {
            // Only the system id is kept; ExoPlayer's parser also keeps the header's protection
            // data.
            return new c(new c.a(UUID.fromString(systemId)));
        } catch (IllegalArgumentException ex) {
            throw new IOException("Bad protection system id: " + systemId, ex);
        }
    }
}
