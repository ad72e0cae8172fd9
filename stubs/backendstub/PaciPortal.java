// Stand-in for the PACI Kuwait address portal (token, SearchAdvance and query), served by the backend stand-in.
package backendstub;

final class PaciPortal {
    private PaciPortal() {
    }

    static void serve(BackendStub stub) {
    }
}
