/*
 * Exposes the swissarmy ListUtils helpers in this package, adding nothing.
 */
package com.michaelflisar.cosy.utils;

public class ListUtils extends com.michaelflisar.swissarmy.utils.ListUtils {

}
