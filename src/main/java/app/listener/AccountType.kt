package app.listener

/** The kind of account a guest completes to: a phone number or an e-mail address. */
enum class AccountType {
    PHONE,
    EMAIL
}
