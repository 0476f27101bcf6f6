/*
 * Application subclass that adds no behaviour of its own to CommonApplication.
 */
package com.fenvolia.deampify.util;

import com.fenvolia.common.CommonApplication;

public class Deampify extends CommonApplication {

}
