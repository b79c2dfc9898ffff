/*
 * Declares one operation that takes no arguments and returns nothing, run through execute.
 */
package com.ralbetix.ecv.sdk.player;

interface Action {
    void execute();
}
