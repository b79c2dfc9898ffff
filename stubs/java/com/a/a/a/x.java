// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A renderer that reads from sample sources.
package com.a.a.a;

public abstract class x extends aa {
}
