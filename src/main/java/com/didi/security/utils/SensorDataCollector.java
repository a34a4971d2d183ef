/*
 * Samples device motion and environment sensors for at most one minute and returns the readings as
 * one JSON string. start clears the last run's results, records the start time and registers this
 * object as listener for each of its requested sensor types that the device has. onSensorChanged
 * then keeps at most one reading per sensor type per second, appends it to that type's array and
 * notes when the first one was kept. end unregisters the listeners and puts every non-empty array,
 * with its first-sample time, into one JSON object. Calls must come as start, then events, then
 * end, and only a successful end lets start run again.
 */
package com.didi.security.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorDataCollector implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Result object returned by end as a string; it is final, so start empties it key by key
     * instead of replacing it.
     */
    private final JSONObject sensorData;
    private final JSONArray accelerometerDataArray;
    private final JSONArray gyroscopeDataArray;
    private final JSONArray lightSensorDataArray;
    private final JSONArray magnetometerDataArray;
    private final JSONArray pressureSensorDataArray;
    private final JSONArray proximitySensorDataArray;
    private final JSONArray gravitySensorDataArray;
    private final JSONArray linearAccelerationSensorDataArray;
    private final JSONArray rotationVectorSensorDataArray;
    private final JSONArray heartRateSensorDataArray;  // 心率传感器 数据数组
    private final JSONArray temperatureSensorDataArray;
    private final JSONArray humiditySensorDataArray;  // 湿度传感器数据数组

    /**
     * Set by start when the device has the type, and used by end to unregister; a null field is
     * skipped in end.
     */
    private Sensor accelerometer = null;
    private Sensor gyroscope = null;
    private Sensor lightSensor = null;
    private Sensor magnetometer = null;
    private Sensor pressureSensor = null;
    private Sensor proximitySensor = null;
    private Sensor gravitySensor = null;
    private Sensor linearAccelerationSensor = null;
    private Sensor rotationVectorSensor = null;
    private Sensor heartRateSensor = null;   // 添加心率传感器对象
    private Sensor temperatureSensor = null;
    private Sensor humiditySensor = null;  // 湿度传感器对象

    /**
     * Static, so every instance shares it; it gives first-sample times to the second in the
     * device's local time zone.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * lastSampleTimes holds, for each sensor type, the time in millis of its last stored sample and drives the
     * one-second throttle. firstTime holds the formatted time of the first stored sample for each
     * type.
     */
    private final HashMap<Integer, Long> lastSampleTimes = new HashMap<>();
    /**
     * Keyed by sensor type constant; a type gets an entry only when its first sample in a run is
     * kept.
     */
    private final HashMap<Integer, String> firstTime = new HashMap<>();

    /**
     * Zero until start runs, so any event arriving before start fails the one-minute check (now -
     * 0 is far above 60000) and is dropped.
     */
    private long start_time = 0;
    /**
     * Guards against a second start; only end clears it, after building the result.
     */
    private boolean isStarted = false;

    public SensorDataCollector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorData = new JSONObject();
        accelerometerDataArray = new JSONArray();
        gyroscopeDataArray = new JSONArray();
        lightSensorDataArray = new JSONArray();
        magnetometerDataArray = new JSONArray();
        pressureSensorDataArray = new JSONArray();
        proximitySensorDataArray = new JSONArray();
        gravitySensorDataArray = new JSONArray();
        linearAccelerationSensorDataArray = new JSONArray();
        rotationVectorSensorDataArray = new JSONArray();
        heartRateSensorDataArray = new JSONArray();
        temperatureSensorDataArray = new JSONArray();
        humiditySensorDataArray = new JSONArray();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // For example, with start at time t an event at t + 60001 ms is dropped, and so is
            // every later one; listeners stay registered until end, and only the events are
            // ignored. Math.abs also drops events if the clock moves back by more than a minute.
            if (Math.abs(System.currentTimeMillis() - start_time) > 60000) {
                // 采集1分钟后，不再处理
                return;
            }
            int sensorIndex = event.sensor.getType();
            // Read before isSaveInfo and before lastSampleTimes is updated, so it is false only for the first
            // accepted sample of this type since start().
            boolean containsSensorIndex = lastSampleTimes.containsKey(sensorIndex);
            // Throttle: events at 0, 600 and 1200 ms keep the first and third, since 600 is not
            // more than 1000 but 1200 is.
            if (!isSaveInfo(sensorIndex)) {
                return;
            }
            // A sample holds only the sensor values; its own time is not stored, so each array
            // carries just the time of its first sample.
            JSONObject sample = new JSONObject();
            // One reading of the clock serves both firstTime and the throttle entry written after
            // the switch. If a put throws, for example on a NaN value, the catch skips that entry,
            // and the next event of the type is not throttled.
            long sampleTime = System.currentTimeMillis();
            if (!containsSensorIndex) {
                firstTime.put(sensorIndex, format.format(sampleTime));
            }
            // Types without a case store no sample but still update lastSampleTimes and firstTime.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // 记录加速度传感器数据
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    accelerometerDataArray.put(sample);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    // 记录陀螺仪传感器数据
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    gyroscopeDataArray.put(sample);
                    break;
                case Sensor.TYPE_LIGHT:
                    // 记录光照传感器数据
                    sample.put("level", event.values[0]);
                    lightSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    magnetometerDataArray.put(sample);
                    break;
                case Sensor.TYPE_PRESSURE:
                    sample.put("pressure", event.values[0]);
                    pressureSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_PROXIMITY:
                    sample.put("proximity", event.values[0]);
                    proximitySensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_GRAVITY:
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    gravitySensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    linearAccelerationSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    sample.put("x", event.values[0]);
                    sample.put("y", event.values[1]);
                    sample.put("z", event.values[2]);
                    rotationVectorSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_HEART_RATE:
                    sample.put("heart_rate", event.values[0]);
                    heartRateSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    sample.put("temperature", event.values[0]);
                    temperatureSensorDataArray.put(sample);
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    sample.put("humidity", event.values[0]);
                    humiditySensorDataArray.put(sample);
                    break;
                default:
                    break;
            }
            // 保存一次采集数据，控制采集频率
            lastSampleTimes.put(sensorIndex, sampleTime);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when this type has no earlier kept sample, or when its last one is more than
     * 1000 ms old; a stored null also counts as no earlier sample, and any error drops the sample
     * by returning false.
     */
    boolean isSaveInfo(int sensorIndex) {
        try {
            // 之前没采集过或者距离上一次采集时间太久，则继续
            if (lastSampleTimes.containsKey(sensorIndex)) {
                Long lastTime = lastSampleTimes.get(sensorIndex);
                if (lastTime != null) {
                    // Math.abs means that if the clock is set back by more than a second, the next
                    // sample is also let through.
                    if (Math.abs(System.currentTimeMillis() - lastTime) > 1000) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 开始传感器数据采集
    public void start() {
        // A second start while running is ignored, so the running window and the readings already
        // collected are kept.
        if (isStarted) {
            return;
        }
        // The throttle map, the samples and the result are reset, so end() after a second run
        // returns only that run's samples.
        lastSampleTimes.clear();
        // The arrays are final, so each is emptied in place by removing index 0 until it is empty.
        for (JSONArray array : new JSONArray[]{accelerometerDataArray, gyroscopeDataArray, lightSensorDataArray,
                magnetometerDataArray, pressureSensorDataArray, proximitySensorDataArray, gravitySensorDataArray,
                linearAccelerationSensorDataArray, rotationVectorSensorDataArray, heartRateSensorDataArray,
                temperatureSensorDataArray, humiditySensorDataArray}) {
            while (array.length() > 0) {
                array.remove(0);
            }
        }
        // names() returns null for an empty object, which the loop condition allows for.
        JSONArray names = sensorData.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            sensorData.remove(names.optString(i));
        }
        isStarted = true;
        // Set before any listener is registered, so the first events pass the one-minute check.
        start_time = System.currentTimeMillis();
        // getDefaultSensor returns null when the device lacks the type; that type's field stays
        // null, its array stays empty and end leaves its key out.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            // 注册加速度传感器监听器
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The period is in microseconds, so 1000 * 1000 asks for about one event per second;
            // the system may deliver faster, and isSaveInfo enforces the one-second spacing.
            sensorManager.registerListener(this, accelerometer, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            // 注册陀螺仪传感器监听器
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorManager.registerListener(this, gyroscope, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
            // 注册光照传感器监听器
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(this, lightSensor, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            // 注册距离传感器监听器
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, proximitySensor, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            // 注册重力加速度传感器监听器
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sensorManager.registerListener(this, gravitySensor, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
            // 注册线性加速度传感器监听器
            linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            sensorManager.registerListener(this, linearAccelerationSensor, 1000 * 1000);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            // 注册旋转矢量传感器监听器
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, rotationVectorSensor, 1000 * 1000);
        }
    }

    // 结束传感器数据采集并返回所有采集到的数据
    public String end() {
        // Each sensor field that is not null is unregistered; the fields keep their references
        // afterward, so a later end unregisters them again.
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        if (gyroscope != null) {
            sensorManager.unregisterListener(this, gyroscope);
        }
        if (lightSensor != null) {
            sensorManager.unregisterListener(this, lightSensor);
        }
        if (magnetometer != null) {
            sensorManager.unregisterListener(this, magnetometer);
        }
        if (pressureSensor != null) {
            sensorManager.unregisterListener(this, pressureSensor);
        }
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        if (gravitySensor != null) {
            sensorManager.unregisterListener(this, gravitySensor);
        }
        if (linearAccelerationSensor != null) {
            sensorManager.unregisterListener(this, linearAccelerationSensor);
        }
        if (rotationVectorSensor != null) {
            sensorManager.unregisterListener(this, rotationVectorSensor);
        }
        if (heartRateSensor != null) {
            sensorManager.unregisterListener(this, heartRateSensor);
        }

        if (temperatureSensor != null) {
            sensorManager.unregisterListener(this, temperatureSensor);
        }
        if (humiditySensor != null) {
            sensorManager.unregisterListener(this, humiditySensor);
        }
        try {
            // 将传感器数据数组添加到 sensorData JSONObject 中
            if (accelerometerDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_ACCELEROMETER)) {
                    String time = firstTime.get(Sensor.TYPE_ACCELEROMETER);
                    sensorData.put("accelerometer_timestamp", time);
                }
                // The array object itself is stored, so the result reflects everything appended
                // before toString runs below.
                sensorData.put("accelerometer", accelerometerDataArray);
            }
            if (gyroscopeDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_GYROSCOPE)) {
                    String time = firstTime.get(Sensor.TYPE_GYROSCOPE);
                    sensorData.put("gyroscope_timestamp", time);
                }
                sensorData.put("gyroscope", gyroscopeDataArray);
            }
            if (lightSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_LIGHT)) {
                    String time = firstTime.get(Sensor.TYPE_LIGHT);
                    sensorData.put("light_timestamp", time);
                }
                sensorData.put("light", lightSensorDataArray);
            }
            if (magnetometerDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_MAGNETIC_FIELD)) {
                    String time = firstTime.get(Sensor.TYPE_MAGNETIC_FIELD);
                    sensorData.put("magnetometer_timestamp", time);
                }
                sensorData.put("magnetometer", magnetometerDataArray);
            }
            if (pressureSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_PRESSURE)) {
                    String time = firstTime.get(Sensor.TYPE_PRESSURE);
                    sensorData.put("pressure_timestamp", time);
                }
                sensorData.put("pressure", pressureSensorDataArray);
            }
            if (proximitySensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_PROXIMITY)) {
                    String time = firstTime.get(Sensor.TYPE_PROXIMITY);
                    sensorData.put("proximity_timestamp", time);
                }
                sensorData.put("proximity", proximitySensorDataArray);
            }
            if (gravitySensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_GRAVITY)) {
                    String time = firstTime.get(Sensor.TYPE_GRAVITY);
                    sensorData.put("gravity_timestamp", time);
                }
                sensorData.put("gravity", gravitySensorDataArray);
            }
            if (linearAccelerationSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_LINEAR_ACCELERATION)) {
                    String time = firstTime.get(Sensor.TYPE_LINEAR_ACCELERATION);
                    sensorData.put("linear_acceleration_timestamp", time);
                }
                sensorData.put("linear_acceleration", linearAccelerationSensorDataArray);
            }
            if (rotationVectorSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_ROTATION_VECTOR)) {
                    String time = firstTime.get(Sensor.TYPE_ROTATION_VECTOR);
                    sensorData.put("rotation_vector_timestamp", time);
                }
                sensorData.put("rotation_vector", rotationVectorSensorDataArray);
            }
            if (heartRateSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_HEART_RATE)) {
                    String time = firstTime.get(Sensor.TYPE_HEART_RATE);
                    sensorData.put("heart_rate_timestamp", time);
                }
                sensorData.put("heart_rate", heartRateSensorDataArray);
            }

            if (temperatureSensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_AMBIENT_TEMPERATURE)) {
                    String time = firstTime.get(Sensor.TYPE_AMBIENT_TEMPERATURE);
                    sensorData.put("temperature_timestamp", time);
                }
                sensorData.put("temperature", temperatureSensorDataArray);
            }

            if (humiditySensorDataArray.length() > 0) {
                if (firstTime.containsKey(Sensor.TYPE_RELATIVE_HUMIDITY)) {
                    String time = firstTime.get(Sensor.TYPE_RELATIVE_HUMIDITY);
                    sensorData.put("humidity_timestamp", time);
                }
                sensorData.put("humidity", humiditySensorDataArray);
            }
            // Reached only when every put succeeds; on an exception end returns null and isStarted
            // stays true, so later start calls are ignored.
            isStarted = false;
            return sensorData.toString();
        } catch (Throwable e) {
        }
        return null;
    }
}
