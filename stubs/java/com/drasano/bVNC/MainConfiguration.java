/*
 * Stand-in for the bVNC remote-display library's MainConfiguration interface. The renderer is not
 * rebuilt; this plain stand-in only lets the project's code that implements it compile and run.
 * The project's implementation overrides none of its methods, so it declares none.
 */
package com.drasano.bVNC;

public interface MainConfiguration {
}
