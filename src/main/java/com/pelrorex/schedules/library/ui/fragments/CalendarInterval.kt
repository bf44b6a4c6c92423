package com.pelrorex.schedules.library.ui.fragments

/** The span of days the game list shows at once. */
enum class CalendarInterval { Day, Month }
