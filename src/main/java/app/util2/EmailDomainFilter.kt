package app.util2

/**
 * 邮箱域名黑名单过滤工具
 *
 * 从配置 `INVALID_EMAIL_FORMAT_CONFIG` 加载，过滤的邮箱有各域名黑名单。
 */
object EmailDomainFilter {
    /**
     * Entries are compared as exact, case-sensitive strings, so a config entry must carry its
     * leading "@" or "." to match a candidate.
     */
    val domains = ArrayList<String>()
    init {
        val data = LocaleText.getText(StringKey.INVALID_EMAIL_FORMAT_CONFIG).split("|")

        domains.addAll(data.toCollection(ArrayList()))
    }

    /**
     * 判断邮箱是否命中黑名单域名。
     *
     * 匹配策略：
     * 1. 全量域名（如 `@126.com`）。
     * 2. 域名主体（如 `@126`）。
     * 3. TLD（如 `.com`）。
     */
    fun isBlockedEmail(email: String): Boolean {
        // Everything from the first "@" is kept, including the "@" itself.
        val atIndex = email.indexOf("@")

        val emailDomain = email.subSequence(atIndex, email.length).toString()

        val tldIndex = emailDomain.indexOf(".")
        val candidates = ArrayList<String>()
        candidates.add(emailDomain)

        val body = emailDomain.substring(0, tldIndex)
        candidates.add(body)

        val tld = emailDomain.substring(emailDomain.lastIndexOf("."), emailDomain.length)
        candidates.add(tld)

        // The email is blocked if any of the three forms is in the list.
        for (candidate in candidates) {
            if (domains.contains(candidate)) {
                return true
            }
        }

        return false
    }
}
