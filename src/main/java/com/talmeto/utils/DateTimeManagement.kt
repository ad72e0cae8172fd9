/*
 * Estimates the offset between the server clock and the device clock and applies it to produce a
 * server-adjusted Calendar. LoadManagement asks the server for its date and time through Retrofit.
 * The asynchronous response stores the offset in the companion's difference, which every instance
 * shares. serverCalender reads that offset, so until a response arrives it returns plain device
 * time.
 */
package com.talmeto.utils

import com.talmeto.models.response.DateTimeResponse
import com.talmeto.utils.utils.WagonServicesHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DateTimeManagement {
    private fun loadServerTiming() {
        WagonServicesHelper()
            .wagonServices
            .getDateTimeFromServer().enqueue(object : Callback<DateTimeResponse>{
                override fun onFailure(call: Call<DateTimeResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<DateTimeResponse>,
                    response: Response<DateTimeResponse>
                ) {
                    if (response.isSuccessful){
                        val serverDate = response.body()!!.data!![0].date
                        val serverTime = response.body()!!.data!![0].time

                        val calendar = Calendar.getInstance()
                        // The server's date and time must match this pattern, or parsing fails and
                        // the offset stays unchanged.
                        val df = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                        // Device time goes through the same format and loses its milliseconds, so
                        // both sides are compared at whole seconds.
                        var currentDateTime = df.format(calendar.time)
                        val target = "$serverDate $serverTime"
                        var s: Date? = null
                        try {
                            s = df.parse(target)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        var c: Date? = null
                        try {
                            c = df.parse(currentDateTime)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }


                        // Offset between server clock and device clock, in milliseconds
                        if (s != null && c != null) {
                            // For example, server 12:00:30 against device 12:00:00 gives 30000,
                            // which serverCalender later adds as 30 seconds.
                            val diff = s.time - c.time
                            difference = diff
                        }
                    }
                }

            })

    }

    /**
     * Fetches only while difference is still 0, so a stored offset is never refreshed. A failed or
     * unparsable response leaves it at 0, and the next call tries again.
     */
    fun LoadManagement(){
        if (difference == 0L){
            loadServerTiming()
        }
    }

    val serverCalender: Calendar get() {
        val instance = Calendar.getInstance()
        instance.add(Calendar.SECOND, TimeUnit.MILLISECONDS.toSeconds(difference).toInt())
        return instance
    }


companion object{
    var difference: Long = 0
}
}
