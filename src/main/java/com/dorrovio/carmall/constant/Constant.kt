/*
 * Holds one shared constant, the address of the H5 web page.
 */
package com.dorrovio.carmall.constant

class Constant {

    companion object  {
        //h5地址
        val H5_URL: String = "https://app.carshop.example/index"
    }

}
