/*
 * Contract for turning logical-order text into a display-ready string.
 */
package io.syremex.text.api;

public interface BiDi {
	String process(String text);
}
