package com.solnolio.arsenalforandroid.api.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import unnamed.CategoriesResponse;
import unnamed.ProjectResponse;
import unnamed.SearchResponse;

/**
 * The catalogue API.
 */
public interface ApiService {
    @GET("categories")
    Call<CategoriesResponse> getCategories();

    /**
     * A category's projects, newest first; the empty category gives the most recent ones.
     */
    @GET("projects")
    Call<SearchResponse> getProjects(@Query("category") String category);

    @GET("projects/{id}")
    Call<ProjectResponse> getProject(@Path("id") String id);

    @GET("search")
    Call<SearchResponse> searchProject(@Query("name") String name);
}
