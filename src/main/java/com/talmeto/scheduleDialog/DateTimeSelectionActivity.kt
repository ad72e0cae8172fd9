/*
 * Lets the user pick a shipment date and time from schedule timings fetched from the server, and
 * returns the choice to the caller. onCreate sets up two horizontal lists and starts the request.
 * On success, the first data entry's scheduleTimings go to bindDateAdapter, which preselects the
 * first date that has times, plus that date's first time. Taps on either list update selectedDate
 * and selectedTime. Confirm puts both into the result intent and finishes with RESULT_OK.
 */
package com.talmeto.scheduleDialog

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.myDateTimeResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_date_time_selection.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DateTimeSelectionActivity : WagonActivity() {


    /**
     * Both stay blank until data is bound, and confirm ignores taps while either is blank.
     */
    var selectedDate = ""
    var selectedTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_time_selection)

        initToolbar()
        dateRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        timeRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        getDataFromAPI()

        confirmSchedule.setOnClickListener {

            when {
                selectedDate.isBlank() -> return@setOnClickListener
                selectedTime.isBlank() -> return@setOnClickListener
                else -> {
                    intent.putExtra("shipment_schedule_date", selectedDate)
                    // The chosen time is padded with ":00:00"; e.g. a time of "14" is returned as
                    // "14:00:00".
                    intent.putExtra("shipment_schedule_time", "$selectedTime:00:00")
                    // The activity's own launch intent is reused as the result data, so any extras
                    // it arrived with are returned as well.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun bindDateAdapter(myDateTimeList: List<myDateTimeResponse.Data.ScheduleTiming?>) {
        // If no entry has timings, the recursion ends on an empty list, leaving both lists without
        // adapters and confirm inert.
        if (myDateTimeList.isNotEmpty()) {

            //Tricky solution to check if time exists for the date if not then it will move to next day
            if (myDateTimeList[0]?.timings.isNullOrEmpty().not() && myDateTimeList[0]?.timings!!.size > 0) {
                // `!!` throws if the first entry with timings has a null date.
                selectedDate = myDateTimeList[0]?.date!!
                bindTimeAdapter(myDateTimeList[0]?.timings!!)
                dateRv.adapter = DateAdapter(myDateTimeList, object : DateAdapter.OnDateSelected {
                    override fun onSelect(mSelectedDateTime: myDateTimeResponse.Data.ScheduleTiming) {
                        selectedDate = mSelectedDateTime.date!!
                        // Picking a date rebinds the time list and resets selectedTime to that
                        // date's first time, or clears both when the date has no times.
                        bindTimeAdapter(mSelectedDateTime.timings)
                    }
                }, UserPreferences().isEnglishLanguage)
            } else {
                // Dropping leading entries makes the first date with times the adapter's row 0,
                // which it highlights. E.g. if entries 0 and 1 have no times, entry 2 becomes the
                // first row. Later dates without times stay in the list.
                bindDateAdapter(myDateTimeList.drop(1))
            }
        }

    }

    private fun bindTimeAdapter(timings: List<myDateTimeResponse.Data.ScheduleTiming.Timing?>?) {
        // Null or empty timings clear the time list and selectedTime, so confirm does nothing
        // until a time is offered.
        if (!timings.isNullOrEmpty()) {
            // `!!` throws if the first timing or its time is null.
            selectedTime = timings[0]?.time!!
            timeRv.adapter = TimeAdapter(timings, object : TimeAdapter.OnTimeSelected {
                override fun onSelect(mSelectedDateTime: myDateTimeResponse.Data.ScheduleTiming.Timing) {
                    selectedTime = mSelectedDateTime.time!!
                }
            }, UserPreferences().isEnglishLanguage)
        } else {
            selectedTime = ""
            timeRv.adapter = null
        }

    }

    private fun getDataFromAPI() {
        // The progress dialog stays up until either callback calls destroyDialog.
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getScheduleTimings()
            .enqueue(object : Callback<myDateTimeResponse> {
                override fun onFailure(call: Call<myDateTimeResponse>, t: Throwable) {
                    Toast.makeText(
                        this@DateTimeSelectionActivity,
                        "Something went wrong.. Please try again.",
                        Toast.LENGTH_LONG
                    ).show()
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<myDateTimeResponse>,
                    response: Response<myDateTimeResponse>?
                ) {
                    // Dismissed before the body is checked, so the dialog closes on every
                    // response, including error bodies.
                    destroyDialog()
                    if (response != null) {
                        // Requires a body with non-empty data whose first entry has non-empty
                        // scheduleTimings. Any further data entries are ignored.
                        if (response.body() != null && response.body()?.data.isNullOrEmpty()
                                .not()
                            && response.body()?.data!![0]?.scheduleTimings.isNullOrEmpty()
                                .not()
                        ) {
                            bindDateAdapter(response.body()?.data!![0]?.scheduleTimings!!)
                        } else {

                            Toast.makeText(
                                this@DateTimeSelectionActivity,
                                "Something went wrong.. Please try again.",
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    } else {

                        Toast.makeText(
                            this@DateTimeSelectionActivity,
                            "Something went wrong.. Please try again.",
                            Toast.LENGTH_LONG
                        ).show()

                    }
                }

            })

    }

    private fun initToolbar() {

        setSupportActionBar(appBar)
        // The action bar's own title is cleared below, so only this custom TextView shows a title.
        titleTV.text = getString(R.string.schedule_your_shipment)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)


    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                // The close icon finishes without calling setResult, so the caller receives
                // Android's default RESULT_CANCELED.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
