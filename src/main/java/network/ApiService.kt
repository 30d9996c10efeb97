package network

import rg.g_2
import sl.d_2
import sl.e_2
import sl.f_2
import sl.i_2
import sl.o_2
import sl.u_2
import sl.w_2
import sl.y_2
import wk.e0_2

interface ApiService {
    @f_2
    @w_2
    fun downloadFile(@y_2 url: String): rg.d_2<e0_2>

    @f_2
    fun getWithQuery(
        @i_2("access_token") token: String,
        @y_2 url: String,
        @u_2 query: MutableMap<String, String>): g_2<e0_2>

    @o_2
    @e_2
    fun postForm(@i_2("access_token") token: String,
        @y_2 url: String,
        @d_2 form: MutableMap<String, String>): g_2<e0_2>
}
