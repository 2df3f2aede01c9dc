/*
 * Base64-encodes fixed text in field initializers, which run in declaration order on each
 * construction.
 */
package com.solreto.dto;

import org.apache.commons.net.util.Base64;

public class prueba {

    String originalInput = "test input";

    String encodedString = Base64.encodeBase64String(originalInput.getBytes());

    String decodedString = Base64.encodeBase64String(encodedString.getBytes());

}
