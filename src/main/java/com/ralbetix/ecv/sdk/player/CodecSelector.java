/*
 * Declares nothing but one shared instance, so all of its behaviour comes from the interface it
 * implements.
 */
package com.ralbetix.ecv.sdk.player;

/**
 * The codec selector the ExoPlayer source factories give their renderers for streams that are not
 * live; it leaves the choice of codec to the library.
 */
final class CodecSelector implements com.a.a.a.o {
    static final CodecSelector INSTANCE = new CodecSelector();
}
