// Stand-in for the backend's live-trip endpoints (ongoing list, fare of a shipment, cancel, move to scheduled), served by the backend stand-in.
package backendstub;

final class Trips {
    private Trips() {
    }

    static void serve(BackendStub stub) {
    }
}
