/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.dalverix.mvms.local.event;

public class HeadsetEvent{
}
