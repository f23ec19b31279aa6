/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrara.beautiful.adapter;

class Placeholder {
}
