// Stand-in for Google Mobile Ads (not served here): the rewarded video callbacks, under the
// short names the app overrides. a() is "loaded", a(int) is "failed to load" (the only one the
// stand-in RewardedVideoAd ever calls), a(RewardItem) is "rewarded"; b() to f() are the other
// events, which never happen here.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void a();

    void a(RewardItem rewardItem);

    void b();

    void c();

    void d();

    void e();

    void a(int errorCode);

    void f();
}
