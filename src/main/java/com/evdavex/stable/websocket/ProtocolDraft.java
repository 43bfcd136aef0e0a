package com.evdavex.stable.websocket;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The RFC 6455 draft offering the script's sub-protocols. With none given, the empty protocol is
 * the only one known, so a server that names no sub-protocol is accepted.
 */
class ProtocolDraft extends Draft_6455 {

    ProtocolDraft(String[] protocols) {
        super(Collections.<IExtension>emptyList(), toProtocols(protocols));
    }

    private static List<IProtocol> toProtocols(String[] protocols) {
        List<IProtocol> list = new ArrayList<>();
        for (String protocol : protocols) {
            list.add(new Protocol(protocol));
        }
        if (list.isEmpty()) {
            list.add(new Protocol(""));
        }
        return list;
    }
}
