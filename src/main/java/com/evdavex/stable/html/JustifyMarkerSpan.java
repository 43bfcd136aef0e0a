package com.evdavex.stable.html;

/**
 * Marks text whose style asks for "text-align: justify"; SpanTextView justifies its lines.
 */
class JustifyMarkerSpan {
}
