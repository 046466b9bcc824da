/*
 * Single-method contract for producing a Route; the input each implementation reads is its own.
 */
package com.fenravio.ebikeapp3.module.routes;

public interface Parser {
    Route parse();
}
