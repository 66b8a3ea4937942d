/*
 * Stand-in for the Estimote SDK's Beacon (a BLE radio's advertisement, a device), which no registry
 * serves: the code only holds one.
 */
package com.estimote.sdk;

public class Beacon {
}
