package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer between start() and stop() and reports a shake: a change of
 * acceleration faster than SPEED_THRESHOLD, measured over steps of at least UPDATE_INTERVAL ms.
 * One shake is reported at most every SHAKE_GAP ms. Registered from the UI thread, so onShake
 * runs there.
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL = 70;
	private static final int SHAKE_GAP = 1000;
	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime, lastShakeTime = -SHAKE_GAP;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context c) {
		mContext = c;
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null)
			return;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/** Safe to call more than once, and before start(). */
	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL)
			return;
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_GAP && onShakeListener != null) {
			lastShakeTime = now;
			onShakeListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
