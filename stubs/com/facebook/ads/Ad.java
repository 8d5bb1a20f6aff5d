// Stand-in for Facebook Audience Network (an ad service that cannot be had here): a plain ad
// loads and the listeners are called on the main thread as the SDK calls them.
package com.facebook.ads;

public interface Ad {
}
