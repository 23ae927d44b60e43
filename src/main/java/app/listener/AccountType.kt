package app.listener

/** How a guest completes the account: by phone or by email (passed to GuestCompleteFragment as "type"). */
enum class AccountType {
    PHONE, EMAIL
}
