package usage

enum class TimeRange{
    CURRENT_ACTIVITY, // 当前 Activity
    FOREGROUND, // 前台
    BACKGROUND, // 后台
    ALL_TIME; // 全部
}
