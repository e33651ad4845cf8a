// Stand-in for the ad SDK's Ad (the ad service can't be had here): the type its listeners are handed.
package com.google.ads;

public interface Ad {
}
