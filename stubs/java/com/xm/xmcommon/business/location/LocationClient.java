// Stand-in for the xm common SDK's location client; the code only locks on the class.
package com.xm.xmcommon.business.location;

public class LocationClient {
}
