/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norvoro.electrodrum.views.dialogs;

class Mod {
}
