/*
 * Stateless marker event with no fields, so its type alone carries the signal.
 */
package com.bravevik.qxt.beans.event

class FloatCloseEvent
