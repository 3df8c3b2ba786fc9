/*
 * Renders a global chat room: a top bar with an optional pinned-message strip, a bottom bar with a
 * status banner, a reply or edit preview, a text field and a send button, and a lazy list of
 * message bubbles. ChatScreen collects one uiState snapshot from ChatViewModel and forwards each
 * user action back to it as a view model call. MessageBubble gets all its data and callbacks as
 * parameters. Its only state is its own options-menu toggle, and it chooses which actions to offer
 * from the viewer's role, the author's role and whether the message is the viewer's own. The typed
 * text lives in the screen, not in the view model. It is filled from editingMessage and cleared on
 * send. Scroll position drives both the jump to the newest message and the paging of older
 * messages through loadMoreMessages.
 */
package com.example.technoprofit.ui.screens.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.technoprofit.data.model.chat.ChatMessage
import com.example.technoprofit.data.model.chat.ChatRole
import com.example.technoprofit.ui.theme.AppColors

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val ThemeGold = Color(0xFFFFB800) // Admin, VIP & pin highlights (Gold)
private val ThemeRed = Color(0xFFFF5252)  // Errors & Delete (Red)

/**
 * This and the three getters below read AppColors on every access instead of copying a value once,
 * so each recomposition uses whatever AppColors holds at that moment.
 */
private val themeBackground: Color
    get() = AppColors.background

private val themeSurface: Color
    get() = AppColors.surface

private val themeCardBorder: Color
    get() = AppColors.surfaceHigh

private val themePrimary: Color
    get() = AppColors.primary

/**
 * The caller supplies only onBack; every other action goes to the view model. By default that is
 * the instance scoped to the current ViewModelStoreOwner through viewModel().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    viewModel: ChatViewModel = viewModel(),
    onBack: () -> Unit
) {
    // collectAsState recomposes the screen on each new state, so all reads below within one
    // composition see the same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // This one list state is shared by the auto-scroll effect, the isNearTop derivation and the
    // LazyColumn. They must all use this instance for scroll tracking and paging to agree.
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current
    // The draft survives recomposition through remember, but it is not saved across configuration
    // changes the way rememberSaveable would save it.
    var textInput by remember { mutableStateOf("") }

    // A change in the message count scrolls to the last item only when the newest message is not
    // the one already scrolled to, so older pages loaded above keep the list where it is.
    var scrolledToId by remember { mutableStateOf<String?>(null) }
    // Because the key is the message count, editing a message in place does not restart this
    // effect. Example: 20 messages grow to 40 when an older page is prepended. The last id is
    // unchanged, so there is no scroll. Going from 20 to 21 with a new message at the end changes
    // the last id, so the list scrolls to index 20.
    LaunchedEffect(uiState.messages.size) {
        // Scroll to the newest message whenever a new one arrives
        val newestId = uiState.messages.lastOrNull()?.id
        if (newestId != null && newestId != scrolledToId) {
            // Index size - 1 is the last item. The null check keeps it from being -1.
            listState.animateScrollToItem(uiState.messages.size - 1)
            // This line is reached only after the animation completes. If a further count change
            // cancels the effect mid-scroll, the id stays unrecorded and the next run tries again.
            scrolledToId = newestId
        }
    }

    // Entering edit mode copies the message text into the field. Leaving edit mode clears the
    // field unless a reply target is set, so a draft being written as a reply is kept. The first
    // composition, with neither set, just writes an empty string.
    LaunchedEffect(uiState.editingMessage) {
        if (uiState.editingMessage != null) {
            textInput = uiState.editingMessage!!.text
        } else if (uiState.replyToMessage == null) {
            textInput = ""
        }
    }

    // Scaffold measures the top and bottom bars and passes their space as padding to the content
    // lambda. Both content branches apply it so messages are not hidden under the bars.
    Scaffold(
        topBar = {
            Column {
                // The green dot and the text under the title are drawn with fixed values, not from
                // uiState.
                TopAppBar(
                    title = { 
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("قسم الحوار العالمي", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(Color.Green))
                                Spacer(Modifier.width(4.dp))
                                Text("متصل", fontSize = 10.sp, color = Color.Gray)
                            }
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // An AutoMirrored icon flips with layout direction, so this forward
                            // arrow points the other way in a right-to-left layout.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                contentDescription = "Back"
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = themeBackground)
                )
                
                // Pinned Message Overlay
                uiState.pinnedMessage?.let { pinned ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = themeSurface,
                        border = BorderStroke(1.dp, ThemeGold.copy(alpha = 0.3f))
                    ) {
                        // The text column takes weight(1f), so a long pinned message cannot push
                        // the unpin button off the row.
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.PushPin, contentDescription = null, tint = ThemeGold, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(pinned.userName, fontWeight = FontWeight.Bold, fontSize = 11.sp, color = ThemeGold)
                                // Only maxLines is set, so long pinned text is clipped at one
                                // line, not ellipsized.
                                Text(pinned.text, maxLines = 1, fontSize = 12.sp, color = Color.Gray)
                            }
                            // The strip stays on screen until a state with a null pinnedMessage
                            // arrives.
                            IconButton(onClick = { viewModel.unpinMessage() }) {
                                Icon(Icons.Default.Cancel, contentDescription = null, tint = ThemeRed, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
        },
        bottomBar = {
            Column(modifier = Modifier.background(themeSurface)) {
                // Error Banner
                uiState.error?.let {
                    // One banner shows both outcomes of uiState.error. The background is green
                    // when the text contains the marker word in the check and red otherwise.
                    // Either way, Close calls clearError.
                    Row(
                        modifier = Modifier.fillMaxWidth().background(if (it.contains("بنجاح")) Color(0xFF2E7D32) else ThemeRed).padding(8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(it, color = Color.White, fontSize = 12.sp)
                        IconButton(onClick = { viewModel.clearError() }, modifier = Modifier.size(24.dp)) {
                            Icon(Icons.Default.Close, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        }
                    }
                }

                // Reply/Edit Overlay
                if (uiState.replyToMessage != null || uiState.editingMessage != null) {
                    // When both are set, editing takes precedence for the label and for the
                    // previewed message.
                    val isEditing = uiState.editingMessage != null
                    // The enclosing condition ensures at least one of the two is non-null, and the
                    // elvis operator reaches replyToMessage only when editingMessage is null.
                    val target = uiState.editingMessage ?: uiState.replyToMessage!!
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(themeBackground.copy(alpha = 0.5f))
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                if (isEditing) "تعديل الرسالة" else "الرد على ${target.userName}", 
                                color = themePrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold
                            )
                            Text(target.text, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        // After this call, the effect keyed on editingMessage clears the text
                        // field if edit mode was active and no reply remains.
                        IconButton(onClick = { viewModel.clearReplyOrEdit() }) {
                            Icon(Icons.Default.Cancel, contentDescription = null, tint = Color.Gray, modifier = Modifier.size(18.dp))
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The field grows up to five lines and then scrolls. The Row's Bottom
                    // alignment keeps the send button level with the field's last line as it
                    // grows.
                    OutlinedTextField(
                        value = textInput,
                        onValueChange = { textInput = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("اكتب رسالة...", color = Color.Gray) },
                        maxLines = 5,
                        shape = RoundedCornerShape(24.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = AppColors.onSurface,
                            unfocusedTextColor = AppColors.onSurface,
                            focusedContainerColor = themeBackground,
                            unfocusedContainerColor = themeBackground,
                            focusedBorderColor = themePrimary,
                            unfocusedBorderColor = themeCardBorder
                        )
                    )
                    
                    Spacer(Modifier.width(8.dp))
                    
                    // Blank or whitespace-only input is ignored. Other text is passed as typed,
                    // surrounding spaces included, and the field is cleared right away without
                    // waiting on the view model. Only the text is passed, with no reply or edit
                    // target from here.
                    Box(
                        modifier = Modifier
                            .size(50.dp)
                            .clip(CircleShape)
                            .background(themePrimary)
                            .clickable {
                                if (textInput.isNotBlank()) {
                                    viewModel.sendMessage(textInput)
                                    textInput = ""
                                    keyboardController?.hide()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Send,
                            contentDescription = "Send",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        },
        containerColor = themeBackground
    ) { padding ->
        if (uiState.messages.isEmpty() && !uiState.isLoading) {
            // The placeholder needs both an empty list and no loading, so during the first load an
            // empty LazyColumn is shown instead.
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("لا توجد رسائل بعد. كن أول من يرحب بالجميع!", color = Color.Gray)
            }
        } else {
            // This is true when the list is near the top: with first visible
            // index 2 it is true, and with index 3 it is false. Because it is wrapped in
            // derivedStateOf, it changes only when that threshold is crossed, not on every scroll
            // pixel.
            val isNearTop by remember { derivedStateOf { listState.firstVisibleItemIndex <= 2 && uiState.messages.isNotEmpty() } }

            // Load older messages when scrolled near the top of the list
            LaunchedEffect(isNearTop) {
                // The effect runs on each change of isNearTop, so it loads only when the flag
                // turns true. At first display the list sits at index 0, so it fires once. After
                // an older page is prepended, the keyed items shift the visible index up, for
                // example from 0 to 20. The flag then goes false, and the next load waits until
                // the user scrolls back within the top three items.
                if (isNearTop) {
                    viewModel.loadMoreMessages()
                }
            }
            
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keying by id lets Compose keep each bubble's remembered menu state and the
                // scroll anchor when messages are inserted above. Ids must be unique within the
                // list, or LazyColumn throws.
                items(uiState.messages, key = { it.id }) { message ->
                    val isMe = message.userId == uiState.currentUserId
                    
                    // Each callback captures this message's id or userId. The quoted reply target
                    // is looked up only among loaded messages with a linear find per bubble. A
                    // target not loaded yet gives null, so no quote is drawn.
                    MessageBubble(
                        message = message,
                        isMe = isMe,
                        currentUserRole = uiState.currentUserRole,
                        onReply = { viewModel.setReplyTo(message) },
                        onEdit = { viewModel.setEditing(message) },
                        onDelete = { viewModel.deleteMessage(message.id) },
                        onPin = { viewModel.pinMessage(message) },
                        onToggleReaction = { emoji -> viewModel.toggleReaction(message.id, emoji) },
                        onPromoteRole = { role -> viewModel.updateUserRole(message.userId, role) },
                        onMute = { viewModel.muteUser(message.userId, 60) },
                        replyTarget = if (message.replyToMessageId != null) uiState.messages.find { it.id == message.replyToMessageId } else null
                    )
                }
            }
        }
    }
}

/**
 * Stateless apart from showOptions; every action is reported through the callbacks, and each menu
 * item also closes the menu after calling its callback.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    isMe: Boolean,
    currentUserRole: ChatRole,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onPin: () -> Unit,
    onToggleReaction: (String) -> Unit,
    onPromoteRole: (ChatRole) -> Unit,
    onMute: () -> Unit,
    replyTarget: ChatMessage?
) {
    // The formatter is remembered so it is not rebuilt on each recomposition. It formats 24-hour
    // time in the default time zone, and Locale.US keeps the digits Western.
    val sdf = remember { SimpleDateFormat("HH:mm", Locale.US) }
    // Date(long) takes epoch milliseconds, so timestamp must be in milliseconds for the time shown
    // and the edit window below to be right.
    val timeStr = sdf.format(Date(message.timestamp))
    
    // The author's role is compared as a raw string, while the viewer's role is a ChatRole value.
    // A role string other than these three gets plain grey styling.
    val isAdmin = message.userRole == "ADMIN"
    val isModerator = message.userRole == "MODERATOR"
    val isVip = message.userRole == "VIP"
    
    // 300000 ms is five minutes. A message sent at 10:00:00 can be edited at 10:04:59 but not at
    // 10:05:00. The check runs only on recomposition, so an open menu can still show Edit a little
    // past the limit.
    val canEdit = isMe && !message.isDeleted && (System.currentTimeMillis() - message.timestamp < 300000)
    // Authors can delete their own messages, and viewers with the ADMIN or MODERATOR role can
    // delete anyone's. A deleted message cannot be deleted again.
    val canDelete = (isMe || listOf(ChatRole.ADMIN, ChatRole.MODERATOR).contains(currentUserRole)) && !message.isDeleted
    
    // This state is kept per list item through the id key, so opening one bubble's menu does not
    // affect others.
    var showOptions by remember { mutableStateOf(false) }

    // The whole full-width column is the tap target, so tapping the empty space beside a bubble
    // also toggles its menu.
    Column(
        modifier = Modifier.fillMaxWidth().clickable { showOptions = !showOptions },
        horizontalAlignment = if (isMe) Alignment.End else Alignment.Start
    ) {
        // Only other people's messages show the author header; one's own messages are identified
        // by their alignment and colour instead.
        if (!isMe) {
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = message.userName,
                    color = when {
                        isAdmin -> ThemeGold
                        isModerator -> Color(0xFF42A5F5) // Blue for Mod
                        isVip -> ThemeGold.copy(alpha=0.8f)
                        else -> Color.Gray
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                if (isAdmin) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.VerifiedUser, contentDescription = "Admin", modifier = Modifier.size(12.dp), tint = ThemeGold)
                } else if (isModerator) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.Shield, contentDescription = "Mod", modifier = Modifier.size(12.dp), tint = Color(0xFF42A5F5))
                } else if (isVip) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.Star, contentDescription = "VIP", modifier = Modifier.size(12.dp), tint = ThemeGold)
                }
            }
        }
        
        // The small corner sits on the author's side at the bottom. The color check puts isDeleted
        // first, so one's own deleted messages lose the primary tint.
        Surface(
            shape = RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp,
                bottomStart = if (isMe) 16.dp else 4.dp,
                bottomEnd = if (isMe) 4.dp else 16.dp
            ),
            color = when {
                message.isDeleted -> themeSurface
                isMe -> themePrimary.copy(alpha = 0.8f)
                else -> themeSurface
            },
            border = BorderStroke(1.dp, if (isAdmin && !isMe) ThemeGold.copy(alpha = 0.5f) else Color.Transparent)
        ) {
            // Bubble width is bounded between 60 and 280 dp whatever the text length.
            Column(modifier = Modifier.padding(12.dp).widthIn(min = 60.dp, max = 280.dp)) {
                // The quote shows only when the target was found in the loaded list and this
                // message is not deleted.
                replyTarget?.let { target ->
                    if (!message.isDeleted) {
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Black.copy(alpha = 0.2f)
                        ) {
                            Column(modifier = Modifier.padding(8.dp)) {
                                Text(target.userName, color = themePrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                Text(target.text, color = Color.Gray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
                
                // Deleted messages still render message.text, only in grey. Whatever a deleted
                // message should read must already be in the model's text.
                Text(
                    text = message.text,
                    color = if (message.isDeleted) Color.Gray else AppColors.onSurface,
                    fontSize = 14.sp
                )
                
                // align(End) in this Column puts the time row at the bubble's trailing edge for
                // both own and others' messages.
                Row(
                    modifier = Modifier.align(Alignment.End).padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The edited tag is hidden on deleted messages even when isEdited is still
                    // true.
                    if (message.isEdited && !message.isDeleted) {
                        Text("معدلة", color = AppColors.onSurface.copy(alpha = 0.5f), fontSize = 9.sp)
                        Spacer(Modifier.width(4.dp))
                    }
                    Text(timeStr, color = AppColors.onSurface.copy(alpha = 0.5f), fontSize = 9.sp)
                }
            }
        }
        
        // Admin Options and Reactions
        if (showOptions && !message.isDeleted) {
            // The menu never opens on deleted messages, so reactions, reply and moderation are
            // unavailable for them.
            Surface(
                modifier = Modifier.padding(top = 4.dp),
                color = themeSurface,
                border = BorderStroke(0.5.dp, themeCardBorder),
                shape = RoundedCornerShape(16.dp)
            ) {
                Column(modifier = Modifier.padding(8.dp)) {
                    // Reactions followed by message actions
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The emoji string itself is what onToggleReaction receives.
                        listOf("❤️", "🔥", "👍", "🚀", "👀").forEach { emoji ->
                            Text(emoji, modifier = Modifier.clickable { onToggleReaction(emoji); showOptions = false }, fontSize = 16.sp)
                        }
                        // Reply is offered on every non-deleted message, including one's own.
                        Text(
                            "رد",
                            color = themePrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable { onReply(); showOptions = false }
                        )
                        if (canEdit) Text("تعديل", color = Color.Gray, fontSize = 11.sp, modifier = Modifier.clickable { onEdit(); showOptions = false })
                        if (canDelete) Text("حذف", color = ThemeRed, fontSize = 11.sp, modifier = Modifier.clickable { onDelete(); showOptions = false })
                        // Pin is open to admins and moderators on any message. Mute is offered
                        // only on other users' messages and passes the fixed value the screen
                        // supplies.
                        if (currentUserRole == ChatRole.ADMIN || currentUserRole == ChatRole.MODERATOR) {
                            Text("تثبيت 📌", color = ThemeGold, fontSize = 11.sp, modifier = Modifier.clickable { onPin(); showOptions = false })
                            if (!isMe) Text("كتم 🔇", color = ThemeRed, fontSize = 11.sp, modifier = Modifier.clickable { onMute(); showOptions = false })
                        }
                    }
                    
                    // Role promotion controls, shown to admins on other users' messages
                    if (currentUserRole == ChatRole.ADMIN && !isMe) {
                        // Admins can set any of the four roles on another user, including setting
                        // it back to USER.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = themeCardBorder)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("ترقية:", color = Color.Gray, fontSize = 10.sp)
                            Text("👑 آدمن", color = ThemeGold, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onPromoteRole(ChatRole.ADMIN); showOptions = false })
                            Text("🛡️ مشرف", color = Color(0xFF42A5F5), fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onPromoteRole(ChatRole.MODERATOR); showOptions = false })
                            Text("🌟 VIP", color = ThemeGold, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onPromoteRole(ChatRole.VIP); showOptions = false })
                            Text("👤 عادي", color = Color.Gray, fontSize = 10.sp, modifier = Modifier.clickable { onPromoteRole(ChatRole.USER); showOptions = false })
                        }
                    }
                }
            }
        }
    }
}
