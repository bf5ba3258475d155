/*
 * Declares an empty class with no fields or methods.
 */
package com.syterix.libcalendar;

public class LibCalendarDefaultValue {

}
