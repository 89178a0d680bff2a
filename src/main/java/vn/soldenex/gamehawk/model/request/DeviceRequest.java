package vn.soldenex.gamehawk.model.request;

/**
 * Body for updateDevice: the GCM registration id.
 */
public class DeviceRequest {
	private String registration_id;

	public DeviceRequest(String registration_id) {
		this.registration_id = registration_id;
	}

	public String getRegistration_id() {
		return registration_id;
	}
}
