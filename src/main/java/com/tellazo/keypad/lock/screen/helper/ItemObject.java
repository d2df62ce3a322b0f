package com.tellazo.keypad.lock.screen.helper;

/**
 * CallMissed declares a field of this type and never uses it, so it has no members.
 */
public class ItemObject {
}
