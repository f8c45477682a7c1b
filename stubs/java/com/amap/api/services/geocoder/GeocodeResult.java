// Stand-in for Amap's GeocodeResult (com.amap.api.services.geocoder): forward geocoding is never run here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
