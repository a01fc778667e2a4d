/*
 * Provides three themed form controls for partner screens, a labeled single-line text field, a
 * checkbox row and a radio button row, plus a private lookup that turns known Russian caption keys
 * into localized captions. Each control reads its palette from optioColors() and passes its
 * caption, and the field's placeholder, through partnerFieldText before drawing it. The controls
 * keep no state of their own: the caller owns the text, checked or selected flag, receives every
 * change through the callback and must pass the new value back for the control to change. Captions
 * missing from the lookup are shown exactly as passed.
 */
package kz.torvelia.core.main_utils.partners.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

/**
 * OdoTextField — reusable labeled text field.
 * Label above field, optional required marker (*), placeholder text.
 */
@Composable
fun OdoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isRequired: Boolean = false,
    placeholder: String = "",
    enabled: Boolean = true,
    readOnly: Boolean = false,
) {
    // The palette is read once here and shared by the caption, the required marker and every field
    // color below, so all parts follow the same light or dark theme.
    val colors = optioColors()
    Column(modifier = modifier) {
        // The caption sits in its own row above the field rather than in the field's label slot,
        // so it stays visible whether or not the field has focus or text.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = partnerFieldText(label),
                color = colors.textSecondary,
                fontSize = 12.sp
            )
            // The marker only adds a red asterisk; it checks nothing, so any rule that the field
            // must be filled in is up to the caller.
            if (isRequired) {
                Text(
                    text = " *",
                    color = colors.danger,
                    fontSize = 12.sp
                )
            }
        }
        // Keeps a fixed 4 dp gap between the caption row and the field border.
        Spacer(Modifier.height(4.dp))
        // The field ignores the outer modifier and fills the Column's width, so width and padding
        // set by the caller reach it only through the Column.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth(),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = TextStyle(
                color = colors.textPrimary,
                fontSize = 14.sp
            ),
            placeholder = {
                Text(
                    text = partnerFieldText(placeholder),
                    color = colors.textMuted,
                    fontSize = 14.sp
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.textPrimary,
                unfocusedTextColor = colors.textPrimary,
                disabledTextColor = colors.textMuted,
                focusedBorderColor = colors.accent,
                unfocusedBorderColor = if (colors.isDark) colors.borderStrong.copy(alpha = 0.88f) else colors.borderStrong,
                focusedContainerColor = colors.accentSoft.copy(alpha = if (colors.isDark) 0.34f else 0.54f),
                unfocusedContainerColor = colors.card.copy(alpha = if (colors.isDark) 0.94f else 1f),
                disabledContainerColor = colors.cardStrong,
                cursorColor = colors.accent,
                focusedLabelColor = colors.accent,
                unfocusedLabelColor = colors.textSecondary,
                focusedPlaceholderColor = colors.textSecondary,
                unfocusedPlaceholderColor = colors.textMuted
            )
        )
    }
}

/**
 * Checkbox + label row.
 */
@Composable
fun OdoLabeledCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier
) {
    // Unlike the text field, this row's caption has 4 dp of start padding, while the radio row
    // below uses none and a 13 sp font instead of 12 sp.
    val colors = optioColors()
    // Tapping anywhere on the row reports the flipped value, e.g. with checked = false the caller
    // receives true, the same value the Checkbox itself reports when its box is tapped.
    Row(
        modifier = modifier.clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the checked color is themed; the unchecked border and check mark keep the Material
        // defaults.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = colors.accent
            )
        )
        // The caption passes through the same lookup as the text field, so a label such as
        // "Активен" comes out localized while unknown text stays as given.
        Text(
            text = partnerFieldText(label),
            modifier = Modifier.padding(start = 4.dp),
            color = colors.textPrimary,
            fontSize = 12.sp
        )
    }
}

/**
 * Draws a radio button followed by a localized caption, with the whole row selectable.
 */
@Composable
fun OdoLabeledRadioButton(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier
) {
    val colors = optioColors()
    // Both the row click and the button click call the same onClick with no value, so the caller
    // decides which option becomes selected and whether a second tap on the selected one does
    // anything.
    Row(
        modifier = modifier.clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selected and unselected colors both come from the palette, so the ring follows the theme
        // in either state.
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = colors.accent,
                unselectedColor = colors.textSecondary
            )
        )
        // The caption is drawn with no start padding, directly after the button's own touch area.
        Text(
            text = partnerFieldText(label),
            color = colors.textPrimary,
            fontSize = 13.sp
        )
    }
}

/**
 * Maps a caption to its display text by exact string match on the Russian wording; every control
 * in this file calls it for its label, and the text field also for its placeholder.
 */
internal fun partnerFieldText(value: String): String {
    // Matching is case and space sensitive, so "адрес" or "Адрес " fall through to else and are
    // returned unchanged, as is the empty default placeholder, which yields an empty placeholder
    // text. Known keys hand localizedUiText the Russian, Kazakh, English and Turkish variants in
    // that order; "ID" and "Email" skip it and return the same text in every language. Adding a
    // caption means adding one branch with its four variants, since a call site's new text is
    // otherwise shown untranslated.
    return when (value) {
        "Филиал / рабочая зона" -> localizedUiText("Филиал / рабочая зона", "Филиал / жұмыс аймағы", "Branch / work area", "Şube / çalışma alanı")
        "Необязательно" -> localizedUiText("Необязательно", "Міндетті емес", "Optional", "İsteğe bağlı")
        "Выбрать ТП/менеджера" -> localizedUiText("Выбрать ТП/менеджера", "Сауда өкілін/менеджерді таңдау", "Select sales rep/manager", "Satış temsilcisi/yönetici seç")
        "Экспедитор" -> localizedUiText("Экспедитор", "Экспедитор", "Forwarder", "Sevkiyat görevlisi")
        "Комментарий" -> localizedUiText("Комментарий", "Пікір", "Comment", "Yorum")
        "Сохранить в качестве Клиента" -> localizedUiText("Сохранить в качестве Клиента", "Клиент ретінде сақтау", "Save as customer", "Müşteri olarak kaydet")
        "Сетевой" -> localizedUiText("Сетевой", "Желілік", "Chain", "Zincir")
        "Координаты" -> localizedUiText("Координаты", "Координаттар", "Coordinates", "Koordinatlar")
        "Неактивен" -> localizedUiText("Неактивен", "Белсенді емес", "Inactive", "Pasif")
        "Номер телефона" -> localizedUiText("Номер телефона", "Телефон нөмірі", "Phone number", "Telefon numarası")
        "Не назначен" -> localizedUiText("Не назначен", "Тағайындалмаған", "Not assigned", "Atanmadı")
        "Ответственный" -> localizedUiText("Ответственный", "Жауапты", "Owner", "Sorumlu")
        "ФИО контактного лица" -> localizedUiText("ФИО контактного лица", "Байланыс тұлғасының аты-жөні", "Contact person full name", "İletişim kişisinin adı")
        "ID" -> "ID"
        "БИН" -> localizedUiText("БИН", "БСН", "BIN", "BIN")
        "ИИН" -> localizedUiText("ИИН", "ЖСН", "IIN", "IIN")
        "ФИО" -> localizedUiText("ФИО", "Аты-жөні", "Full name", "Ad soyad")
        "Авто" -> localizedUiText("Авто", "Авто", "Auto", "Otomatik")
        "Email" -> "Email"
        "Адрес проживания" -> localizedUiText("Адрес проживания", "Тұратын мекенжай", "Residential address", "İkamet adresi")
        "Текущий филиал" -> localizedUiText("Текущий филиал", "Ағымдағы филиал", "Current branch", "Mevcut şube")
        "Частный" -> localizedUiText("Частный", "Жеке", "Independent", "Bağımsız")
        "Выбрать филиал" -> localizedUiText("Выбрать филиал", "Филиалды таңдау", "Select branch", "Şube seç")
        "Временный пароль сотрудника" -> localizedUiText("Временный пароль сотрудника", "Қызметкердің уақытша құпиясөзі", "Employee temporary password", "Çalışan geçici parolası")
        "Сохранить в качестве Поставщика" -> localizedUiText("Сохранить в качестве Поставщика", "Жеткізуші ретінде сақтау", "Save as supplier", "Tedarikçi olarak kaydet")
        "Отображаемое название" -> localizedUiText("Отображаемое название", "Көрсетілетін атау", "Display name", "Görünen ad")
        "Наименование / ФИО" -> localizedUiText("Наименование / ФИО", "Атауы / аты-жөні", "Name / full name", "Ad / tam ad")
        "Адрес" -> localizedUiText("Адрес", "Мекенжай", "Address", "Adres")
        "Название" -> localizedUiText("Название", "Атауы", "Name", "Ad")
        "Поставщик" -> localizedUiText("Поставщик", "Жеткізуші", "Supplier", "Tedarikçi")
        "Временный пароль" -> localizedUiText("Временный пароль", "Уақытша құпиясөз", "Temporary password", "Geçici parola")
        "Клиент" -> localizedUiText("Клиент", "Клиент", "Customer", "Müşteri")
        "Адрес прописки" -> localizedUiText("Адрес прописки", "Тіркелген мекенжай", "Registered address", "Kayıtlı adres")
        "Режим работы" -> localizedUiText("Режим работы", "Жұмыс тәртібі", "Business hours", "Çalışma saatleri")
        "Оптовик" -> localizedUiText("Оптовик", "Көтерме сатушы", "Wholesaler", "Toptancı")
        "Email для входа" -> localizedUiText("Email для входа", "Кіруге арналған email", "Sign-in email", "Giriş e-postası")
        "Филиал" -> localizedUiText("Филиал", "Филиал", "Branch", "Şube")
        "Ссылка на карту" -> localizedUiText("Ссылка на карту", "Карта сілтемесі", "Map link", "Harita bağlantısı")
        "Торговый представитель" -> localizedUiText("Торговый представитель", "Сауда өкілі", "Sales representative", "Satış temsilcisi")
        "Например, Асель Нурланова" -> localizedUiText("Например, Асель Нурланова", "Мысалы, Асель Нұрланова", "For example, Asel Nurlanova", "Örneğin, Asel Nurlanova")
        "Филиал сотрудника" -> localizedUiText("Филиал сотрудника", "Қызметкер филиалы", "Employee branch", "Çalışan şubesi")
        "Активен" -> localizedUiText("Активен", "Белсенді", "Active", "Aktif")
        "Баланс (Задолженность)" -> localizedUiText("Баланс (Задолженность)", "Баланс (берешек)", "Balance (debt)", "Bakiye (borç)")
        "Минимум 8 символов и цифра" -> localizedUiText("Минимум 8 символов и цифра", "Кемінде 8 таңба және сан", "At least 8 characters and a digit", "En az 8 karakter ve bir rakam")
        "Выберите роль" -> localizedUiText("Выберите роль", "Рөлді таңдаңыз", "Select a role", "Rol seç")
        else -> value
    }
}
