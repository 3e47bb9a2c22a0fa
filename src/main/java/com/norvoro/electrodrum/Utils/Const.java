package com.norvoro.electrodrum.Utils;

/**
 * Empty class with no members.
 */
public class Const {
}
