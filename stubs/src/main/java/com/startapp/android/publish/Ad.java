// Stand-in for an outside ad SDK: plain stand-in for its ad object, handed to AdEventListener.
package com.startapp.android.publish;

public class Ad {
}
