/*
 * Detects device shaking from accelerometer readings and reports it to a listener. The constructor
 * takes the SensorManager from the application context. onStart registers this object for
 * accelerometer events and onStop unregisters it, so calls should be paired. Each reading with any
 * axis beyond the threshold counts toward a shake, and every fourth such reading fires onShake.
 */
package com.didi.onehybrid.util.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeUtils(context: Context?) : SensorEventListener {
    private val SENSOR_VALUE = 20 //x,y,z轴任意一个轴的加速度大于此值，即认为设备被晃动
    private var mSensorManager: SensorManager? = null
    private var mOnShakeListener: OnShakeListener? = null
    /**
     * Counts strong readings since the last callback. Calm readings and onStop never reset it, so
     * spikes far apart add up. Without a listener it keeps growing, and the first strong reading
     * after one is set fires at once.
     */
    private var times = 0

    fun setOnShakeListener(listener: OnShakeListener?) {
        mOnShakeListener = listener
    }

    /**
     * Does nothing when the context was null.
     */
    fun onStart() {
        mSensorManager?.registerListener(
            this,
            mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    fun onStop() {
        mSensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val sensorType = event.sensor.type
        //获取三个方向值
        val values = event.values
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // An axis is strong when its absolute value is over 20, in either direction. For
            // example, readings of (-21, 3, 9) count.
            if (Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE || Math.abs(
                    values[2]
                ) > SENSOR_VALUE
            ) {
                times++
                println("sensor value  ==  ${values[0]} ${values[1]} ${values[2]}")

                if (mOnShakeListener != null && times>=4) {
                    times = 0
                    mOnShakeListener!!.onShake()
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}


    //自定义接口
    interface OnShakeListener {
        fun onShake()
    }

    init {
        if (context != null) {
            mSensorManager =
                context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
    }
}
