// Stand-in for the backend's wallet and offer payment endpoints, served by the backend stand-in.
package backendstub;

final class Wallet {
    private Wallet() {
    }

    static void serve(BackendStub stub) {
    }
}
