// The pages talk to the app by prompt(): the prompt's text is the message's address, which the
// app reads and answers (gallery: bridge.example, editor: editor.example, stock: app.example).
function send(address) {
  prompt(address);
}

// The packs the app has installed come in scripts/assets.json as getAssetsJSON({...});
var assets = { stickers: {}, frames: {}, stockPhotos: {} };
function getAssetsJSON(installed) {
  assets = installed;
}

// Adds a picture to a row; a tap on it calls onTap.
function addThumb(row, source, onTap) {
  var img = document.createElement('img');
  img.src = source;
  img.className = 'thumb';
  img.onclick = onTap;
  row.appendChild(img);
}
