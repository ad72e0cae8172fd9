// Stand-in for the backend's account endpoints (profile, referral code), served by the backend stand-in.
package backendstub;

final class Accounts {
    private Accounts() {
    }

    static void serve(BackendStub stub) {
    }
}
