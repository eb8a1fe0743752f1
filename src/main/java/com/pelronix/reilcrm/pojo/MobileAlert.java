/*
 * Declares a Serializable class with no fields or methods of its own.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileAlert implements Serializable {
}
