/*
 * Loads historic PSC items one page at a time for the Paging library, filtered by the status set
 * saved in preferences. Keys are zero-based page numbers that become request offsets. I/O and HTTP
 * failures are returned as LoadResult.Error, and any other exception propagates.
 */
package com.symedor.signply.repository.psc

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.symedor.signply.api.psc.PSCService
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.preference.MyPreferences

import java.io.IOException

import retrofit2.HttpException

class PSCPagingSource(
    private val pscService: PSCService,
    private val myPreferences: MyPreferences
) : PagingSource<Int, PSCHistoricItemResponse>() {

    /**
     * Refresh ignores the anchor position and always restarts from the first page, so an
     * invalidation reloads the list from the top.
     */
    override fun getRefreshKey(state: PagingState<Int, PSCHistoricItemResponse>): Int? = PSC_STARTING_PAGE

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PSCHistoricItemResponse> {

        return try {

            val page = params.key ?: PSC_STARTING_PAGE

            // Page 2 with 20 items per request gives offset 40.
            val offset = page * PSC_LIMIT_ITEMS_PER_REQUEST

            // With no saved filter, an empty set is sent as the status parameter.
            val selectedPscStatusValues = myPreferences.getPSCStatusFilter() ?: setOf()

            val response = pscService.getHistoricPSCItems(
                limit = PSC_LIMIT_ITEMS_PER_REQUEST,
                offset = offset,
                status = selectedPscStatusValues
            )

            // The end is detected only by an empty response, so a short last page still yields a
            // next key and one more request that returns nothing.
            val nextKey = if (response.isEmpty()) null else page + 1

            LoadResult.Page(
                data = response,
                prevKey = if (page == PSC_STARTING_PAGE) null else page - 1,
                nextKey = nextKey
            )

        } catch (exception: IOException) {

            LoadResult.Error(exception)

        } catch (exception: HttpException) {

            LoadResult.Error(exception)

        }

    }

}
