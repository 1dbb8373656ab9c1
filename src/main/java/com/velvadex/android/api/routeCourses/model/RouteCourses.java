/*
 * Gson-mapped body of a route courses reply, holding the course list and a numeric status. Either
 * field stays null when the JSON omits it.
 */
package com.velvadex.android.api.routeCourses.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RouteCourses implements Serializable {

    @SerializedName("courses")
    private List<RouteCourseTO> courses;

    @SerializedName("status")
    private Integer status;

    public RouteCourses() {

    }

    public List<RouteCourseTO> getCourses() {
        return courses;
    }

    public Integer getStatus() {
        return status;
    }
}
