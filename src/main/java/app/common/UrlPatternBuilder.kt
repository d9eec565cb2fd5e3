package app.common

/**
 * URL pattern 을 생성하기 위한 class
 */
internal object UrlPatternBuilder {

        /**
         * 1. https, http 프로토콜 생략
         * 2. 호스트와 경로 및 쿼리를 분리
         * 3. 호스트는 .을 기준으로 나눈다.
         * 4. 최상단 부터 subdomain prefix 와 도메인 접미사를 붙어서 패턴처럼 추가한다.
         * 5. 호스트의 모든 조합만들었다면 이제 쿼리를 제외한 모든 경로 조합을 만든다.
         * 이때 쿼리는 마지막에 추가한다.
         */
        fun buildUrlPatterns(url: String): List<String> {
            var strippedUrl = stripScheme(url)
            var path: String? = null
            var query: String? = null
            val authEnd = strippedUrl.indexOf("/")
            // If there is no slash, it sits at index 0, or the first one lies in the query, the
            // whole string stays as the host and path stays null, so only host patterns come back.
            if (authEnd > 0 && !strippedUrl.substring(0, authEnd).contains("?")) {
                val host = strippedUrl.substring(0, authEnd)
                val queryStart = strippedUrl.indexOf("?")
                if (queryStart > 0) {
                    path = strippedUrl.substring(authEnd + 1, queryStart)
                    query = strippedUrl.substring(queryStart + 1)
                } else {
                    path = strippedUrl.substring(authEnd + 1)
                }
                strippedUrl = host
            }

            val hostPatterns = buildHostPatterns(strippedUrl)
            val pathPatterns = buildPathPatterns(item = path, query = query)

            val finalList = mutableListOf<String>()
            // Output is host-major: each host pattern alone, then that host joined with every path
            // pattern, as in "*.com", "*.com/x*", and so on.
            hostPatterns.forEach { hostSegment ->
                finalList.add(hostSegment)
                pathPatterns.forEach { pathSegment ->
                    val ret = buildString {
                        append("$hostSegment/$pathSegment")
                    }
                    finalList.add(ret)
                }
            }
            return finalList
        }

        /**
         * 문자열에서 https://, http://를 제거
         */
        private fun stripScheme(url: String): String {
            var strippedUrl = url
            if (url.startsWith("https://")) {
                strippedUrl = if (url.endsWith("/") && url != "https://") {
                    url.substring(8, url.length - 1)
                } else {
                    url.substring(8)
                }
            }
            else if (url.startsWith("http://")) {
                strippedUrl = if (url.endsWith("/") && url != "http://") {
                    url.substring(7, url.length - 1)
                } else {
                    url.substring(7)
                }
            }
            else if (url.endsWith("/"))
            {
                strippedUrl = url.substring(0, url.length - 1)
            }
            return strippedUrl
        }

        /**
         * 호스트 조합을 생성하는 로직
         */
        private fun buildHostPatterns(host: String) : List<String> {
            val domainSegments = host.split(".")
            val domainList = mutableListOf<String>()
            var domainPrefix = ""
            // Suffixes are built from the right and the full host is added last: "a.b.com" gives
            // "*.com", "*.b.com", "a.b.com". A host without a dot yields only itself.
            for ( i in 0..domainSegments.size - 2) {
                val domainSegment = domainSegments[domainSegments.size - i - 1]
                domainPrefix = if (domainPrefix == "") domainSegment else "$domainSegment.$domainPrefix"
                domainList.add("*." + domainPrefix)
            }

            domainList.add(host)
            return domainList
        }

        /**
         * path, query 조합 생성 로직
         */
        private fun buildPathPatterns(item: String?, query: String?) : List<String> {
            if (item == null) return mutableListOf()
            val pathSegments = item.split("/")
            val pathList = mutableListOf<String>()
            var pathPrefix = ""
            for ( i in pathSegments.indices) {
                val pathSegment = pathSegments[i]
                pathPrefix = if (pathPrefix == "") pathSegment else "$pathPrefix/$pathSegment"
                if (i != pathSegments.size - 1) {
                    pathList.add(pathPrefix + "*")
                    pathList.add(pathPrefix + "/*")
                }
                else {
                    pathList.add(pathPrefix + "*")
                }
            }

            pathList.add(item)
            if (query != null) {
                pathList.add(item + "?" + query)
            }
            return pathList
        }
}
