package com.callalin.livestream.network

//내부 로직 구현을 위한 Request객체로 해당 request를 바탕으로 NXPOKHTtpClient,OKHttp의 Request 객체를 생성한다.
internal data class NXPRequest(
    val requestUrl: String,
    val httpMethod: String = "POST",
    var headers: HashMap<String, String>?,
    val requestBody: String?
)
