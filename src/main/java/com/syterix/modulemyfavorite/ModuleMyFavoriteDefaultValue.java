/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.syterix.modulemyfavorite;

public class ModuleMyFavoriteDefaultValue {
}
